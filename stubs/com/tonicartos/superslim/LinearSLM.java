// Stand-in for the SuperSLiM sectioned-list library (not served by any registry): the id of the
// linear section layout.
package com.tonicartos.superslim;

public class LinearSLM {

    /** Id of the linear section layout. */
    public static final String ID = "linear";
}
