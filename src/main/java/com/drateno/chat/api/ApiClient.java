/*
 * Every request goes through call, which opens the connection, adds the current user's session id
 * as the Authorization header, and writes the body as UTF-8 JSON when there is one. The status
 * then decides which stream is read. Every kind of failure comes back as ApiError, so callers
 * catch one exception type.
 */
package com.drateno.chat.api;

import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.data.model.LoginRequest;
import com.drateno.chat.entities.WACApplication;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * JSON over HTTP for the tasks: sends the body, signs the request with the logged-in user's
 * session, and turns an error answer into an ApiError.
 */
public class ApiClient {

    /**
     * One shared Gson instance, used to write request bodies and to read answers.
     */
    public static final Gson GSON = new Gson();

    public static <T> T post(String url, Object body, Type type) throws ApiError {
        return call("POST", url, body, type);
    }

    public static <T> T call(String method, String url, Object body, Type type) throws ApiError {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            // Connecting may take up to 15 seconds and reading up to 30; a timeout surfaces as an
            // IOException and so as an ApiError with code 0.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            LoginRequest user = WACApplication.getInstance().getCurrentUser();
            // Without a logged-in user, the request is sent with no Authorization header.
            if (user != null) {
                connection.setRequestProperty("Authorization", user.getSessionId());
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(GSON.toJson(body).getBytes("UTF-8"));
                }
            }
            int status = connection.getResponseCode();
            // Statuses of 400 and above are read from the error stream; a 404, for example, is
            // parsed as an error object.
            String answer = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
            if (status >= 400) {
                JsonObject error = JsonParser.parseString(answer).getAsJsonObject();
                // The error body has to be a JSON object with code and text fields; its code and
                // text become the ApiError's.
                throw new ApiError(error.get("code").getAsInt(), error.get("text").getAsString());
            }
            return GSON.fromJson(answer, type);
        } catch (IOException | JsonParseException | IllegalStateException e) {
            // Code 0 marks failures that carry no server error, such as network or parse failures;
            // the message is the exception's message turned into a string.
            throw new ApiError(0, String.valueOf(e.getMessage()));
        }
    }

    private static String read(InputStream in) throws IOException {
        // HttpURLConnection can give a null error stream when there is no body; it becomes an
        // IOException here and so an ApiError.
        if (in == null) {
            throw new IOException("No answer body");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, read);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
