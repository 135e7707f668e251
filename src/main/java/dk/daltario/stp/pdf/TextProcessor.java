/*
 * Callbacks for a line start, each word and a line end, with the call order set by the caller.
 */
package dk.daltario.stp.pdf;

interface TextProcessor {
    void onStartLine();
    void onWord(TextWord word);
    void onEndLine();
}
