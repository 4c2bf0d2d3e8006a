package app.config;

/**
 * Account kinds; UNKNOWN_IXDETIX_ACCOUNT covers an account that is neither master nor user.
 */
public enum IxdetixAccountType {
    MASTER_IXDETIX_ACCOUNT,
    USER_IXDETIX_ACCOUNT,
    UNKNOWN_IXDETIX_ACCOUNT
}
