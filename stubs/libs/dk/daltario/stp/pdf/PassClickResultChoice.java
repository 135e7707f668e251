/*
 * Stand-in for a class of MuPDF's Android viewer (com.artifex.mupdf, copied into this package),
 * which no registry serves: only its name, which the code uses as a parameter type.
 */
package dk.daltario.stp.pdf;

public class PassClickResultChoice {
}
