// Stand-in for SuperSLiM's LinearSLM (com.tonicartos:superslim), the linear section manager, which no
// registry here serves. Only its id is used; the stand-in LayoutManager lays every section out linearly.
package com.tonicartos.superslim;

public class LinearSLM {

    public static final int ID = 1;

    private LinearSLM() {
    }
}
