package callback;

import result.Result;

public interface ResultCallback {
    void onResult(Result result);
}
