/*
 * Declares an empty public class with no members.
 */
package ch.tkl.eep.eva;

public class Controller {

}
