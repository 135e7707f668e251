/*
 * Checked exception for data-layer errors, with or without a message.
 */
package dk.daltario.stp.core.data.error;

public class StpDataException extends Exception{

  public StpDataException() {
    super();
  }
  public StpDataException(String message) {
    super(message);
  }
}
