/*
 * Network address translation type; UNKNOWN is its only constant.
 */
package app.config;

public enum NatType {

	UNKNOWN,

}
