/*
 * Three-valued result kind with ordinals Nothing 0, Widget 1 and Annotation 2.
 */
package dk.daltario.stp.pdf;

enum Hit {
  Nothing,
  Widget,
  Annotation,
}
