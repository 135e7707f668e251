package dk.daltario.stp.core.data.listener;

/**
 * Callback that receives the result of an asynchronous query.
 */
public interface QueryListener <T> {
  /**
   * Called when query is finished
   * 
   * @param param - Parameter of query result
   */
  public void OnQueryFinished(T param);
}
