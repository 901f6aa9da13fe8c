// Stand-in for the SuperSLiM sectioned-list library (not served by any registry): holder of the
// section layout ids, kept under the obfuscated names the app calls.
package com.tonicartos.superslim;

public class c {

    /** Id of the linear section layout. */
    public static final String a_4 = "linear";
}
