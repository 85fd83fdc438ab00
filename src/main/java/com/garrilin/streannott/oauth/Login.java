/*
 * Runs the password-grant token request off the main thread and reports the outcome to a listener
 * on the main thread. doInBackground blocks on the API call and turns any exception into a null
 * result, keeping its message in mErrorMessage; onPostExecute then calls tokenResponse or
 * tokenError.
 */
package com.garrilin.streannott.oauth;

import android.os.AsyncTask;

import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.model.Token;

/**
 * Asks the API for a token with the password grant: execute(username, password).
 */
public class Login extends AsyncTask<String, Void, Token> {
    private final TokenListener mListener;
    private String mErrorMessage;

    public Login(TokenListener listener) {
        mListener = listener;
    }

    @Override
    protected Token doInBackground(String... credentials) {
        try {
            // credentials[0] is the username and credentials[1] the password; with fewer than two
            // arguments the index exception is caught like any other and ends in tokenError.
            return AppController.getInstance().getApiInterface().getToken("password", credentials[0], credentials[1]).blockingGet();
        } catch (Exception e) {
            mErrorMessage = e.getMessage();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Token token) {
        if (token != null)
            mListener.tokenResponse(token);
        else
            mListener.tokenError(mErrorMessage);
    }

    public interface TokenListener {
        void tokenResponse(Token token);

        void tokenError(String message);
    }
}
