/*
 * Posts photo files to a URL as multipart form data and reports the outcome to Dart. upload builds
 * one part per path, enqueues the request on a new OkHttpClient and returns at once. The callback
 * runs on an OkHttp thread and sends both outcomes through answer, which moves to the UI thread
 * before invoking eventUploadPhoto.
 */
package util;

import android.app.Activity;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends photos to the server in one multipart POST (each photo a part named "file") and hands the answer back to
 * Dart on the UI thread as eventUploadPhoto {code, body}; a failure answers {code: -1, body: its message}.
 */
public class Uploader {
    /** args: the server's URL, then the photos' paths. */
    public void upload(MethodChannel channel, Activity activity, List<String> args) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Index 0 is the URL, so the parts start at 1. A list holding only the URL leaves no
        // parts, and OkHttp's build then throws.
        for (String path : args.subList(1, args.size())) {
            File photo = new File(path);
            // The file is read only while the request is written, so a missing path fails later,
            // in onFailure. For example, the result is code -1 with "…/c.jpg (No such file or
            // directory)".
            body.addFormDataPart("file", photo.getName(), RequestBody.create(photo, MediaType.get("image/*")));
        }
        Request request = new Request.Builder().url(args.get(0)).post(body.build()).build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer(-1, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (response) {
                    // Every HTTP status, error statuses included, is passed on with its body. Only
                    // a failure to get any response gives -1.
                    answer(response.code(), response.body().string());
                }
            }

            private void answer(int code, String text) {
                Map<String, Object> result = new HashMap<>();
                result.put("code", code);
                result.put("body", text);
                activity.runOnUiThread(() -> channel.invokeMethod("eventUploadPhoto", result));
            }
        });
    }
}
