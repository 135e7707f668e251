/*
 * Three states with ordinals NoSupport 0, Unsigned 1 and Signed 2.
 */
package dk.daltario.stp.pdf;

enum SignatureState {
  NoSupport,
  Unsigned,
  Signed,
}
