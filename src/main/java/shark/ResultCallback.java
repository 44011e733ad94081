/*
 * Generic single-method callback that receives one result of type T.
 */
package shark;

public interface ResultCallback<T>
{
    void onResult(T result);
}
