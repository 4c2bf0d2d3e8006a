package core;

/**
 * Base of the app's plain data holders.
 */
public class DataObject {
}
