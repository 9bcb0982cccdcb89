/*
 * Carries the result of one HTTP request from the background work to the listener. jsonResponse
 * holds the raw body and exception holds any failure. HttpRequestProcess.onPostExecute attaches
 * the parsed InfotempResponse only when there was no exception and a body was present. A non-null
 * exception means the request failed.
 */
package at.infocom.infotemp.beans;

import at.infocom.infotemp.enums.RequestType;

public class ServerResponse {

    private InfotempResponse infotempResponse;
    private String string;
    private String jsonResponse;
    private Exception exception;

    private RequestType requestType;

    public ServerResponse() {
    }

    public ServerResponse(String response) {
        this.jsonResponse = response;
    }

    /**
     * The error message is wrapped in a plain Exception so that callers can detect failure through
     * getException alone, while the body is still kept.
     */
    public ServerResponse(String response, String errorMessage) {
        this.jsonResponse = response;
        this.exception = new Exception(errorMessage);
    }

    public String getJsonResponse() {
        return jsonResponse;
    }

    public Exception getException() {
        return exception;
    }

    public String getString() {
        return string;
    }

    public void setJsonResponse(String jsonResponse) {
        this.jsonResponse = jsonResponse;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public void setString(String string) {
        this.string = string;
    }

    public InfotempResponse getInfotempResponse() {
        return infotempResponse;
    }

    public void setInfotempResponse(InfotempResponse infotempResponse) {
        this.infotempResponse = infotempResponse;
    }

    public RequestType getRequestType() {
        return requestType;
    }

    public void setRequestType(RequestType requestType) {
        this.requestType = requestType;
    }
}
