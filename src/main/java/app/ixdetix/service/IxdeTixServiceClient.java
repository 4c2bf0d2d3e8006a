package app.ixdetix.service;

/**
 * The client of the account service: logs on and holds the account.
 */
public class IxdeTixServiceClient {
}
