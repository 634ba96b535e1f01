/*
 * Stand-in for the phone's built-in GPS (JSR-179 Location API, which no registry serves): selection
 * criteria for LocationProvider.getInstance. The stand-in has one provider, so it holds no criteria.
 */
package javax.microedition.location;

public class Criteria {
}
