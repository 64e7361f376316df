/*
 * A Callable with two UI hooks: one for before loading, and one that receives the result.
 */
package tj.muhammadali.online_tv_11.async;

import java.util.concurrent.Callable;

public interface CustomCallable<R> extends Callable<R> {
    void setUiForLoading();

    void setDataAfterLoading(R data);
}
