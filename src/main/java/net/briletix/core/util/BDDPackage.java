package net.briletix.core.util;

/**
 * Marks the library's class path, where CoreUtil looks for native BDD libraries under
 * resources/JTLV_DLIB/. None ship: the pure-Java BDD factory needs none.
 */
public class BDDPackage {
}
