/*
 * Sends one request string as a POST to the server address for a RequestType in the background,
 * and reports back through an optional listener. onTaskStarted runs before the work starts. On the
 * UI thread the response body is decoded and parsed into an InfotempResponse, which is attached to
 * the ServerResponse before onTaskFinished is called. execute runs on the shared thread pool, so
 * it can overlap with other tasks. executeSync queues on the serial executor, but it still returns
 * without waiting for the result.
 */
package at.infocom.infotemp.asyncTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import at.infocom.infotemp.Constants;
import at.infocom.infotemp.R;
import at.infocom.infotemp.beans.InfotempResponse;
import at.infocom.infotemp.beans.ServerResponse;
import at.infocom.infotemp.enums.RequestType;
import at.infocom.infotemp.utils.EncodeDecodeData;
import at.infocom.infotemp.utils.HttpHelper;
import at.infocom.infotemp.utils.Log;

public class HttpRequestProcess extends AsyncTask<String, Void, ServerResponse> {

    private static final String TAG = HttpRequestProcess.class.getSimpleName();

    private final ITaskListener listener;
    private final RequestType requestType;

    public HttpRequestProcess(ITaskListener listener, RequestType requestType) {
        this.listener = listener;
        this.requestType = requestType;
    }

    public void execute(String requestData) {
        Log.d(TAG, "executeOnExecutor()");
        executeOnExecutor(THREAD_POOL_EXECUTOR, requestData);
    }

    public void executeSync(String requestData) {
        Log.d(TAG, "Request data: " + requestData);
        executeOnExecutor(SERIAL_EXECUTOR, requestData);
    }

    @Override
    protected void onPreExecute() {

        if (listener != null) {
            listener.onTaskStarted();
        }
    }

    @Override
    protected ServerResponse doInBackground(String... params) {

        // The full URL is the server base URL followed by the path part for this request type.
        String requestURL = Constants.SERVER_URL + RequestType.getRequestURLPart(requestType);

        Log.d(TAG, " doInBackground() - Processing request: " + requestURL + ", of request type: " + requestType);

        HttpHelper helper = new HttpHelper();
        // Only the first parameter is sent; any extra parameters are ignored.
        ServerResponse response = helper.doPostRequest(requestURL, params[0], requestType);

        return response;
    }

    @Override
    protected void onPostExecute(ServerResponse result) {

        // This assumes doPostRequest never returns null, since result is used here without a
        // check.
        Log.d(TAG, " onPostExecute() - result: " + result.getJsonResponse());

        // Decoding and parsing happen only when there is no error and a body is present. Any
        // failure is stored as the result's exception, so the listener always receives this same
        // object.
        if (result.getException() == null && result.getJsonResponse() != null) {
            try {
                EncodeDecodeData encodeDecodeData = new EncodeDecodeData();
                String decodedString = encodeDecodeData.DecodeData(result.getJsonResponse());

                InfotempResponse infotempResponse = new InfotempResponse(decodedString, requestType);
                result.setInfotempResponse(infotempResponse);
            } catch (Exception e) {
                result.setException(e);
            }
        }

        if (listener != null) {
            listener.onTaskFinished(result);
        }
    }

    public interface ITaskListener {
        void onTaskStarted();

        void onTaskFinished(ServerResponse response);
    }

    /**
     * Builds a cancelable spinner dialog without showing it; the caller shows and dismisses it.
     */
    public static ProgressDialog initProgressDialog(Context context) {

        ProgressDialog dialog = new ProgressDialog(context, R.style.ProgressDialogStyle);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(true);

        return dialog;
    }

}
