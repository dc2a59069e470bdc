/*
 * Reads an OkHttp response body into a String, rejecting error status codes and, when a maximum is
 * given, bodies whose declared length is missing, too large or different from the bytes actually
 * received. fetchContent checks the status and the declared length. It then wraps the byte stream
 * in a counter and, for a gzip content type, a decompressor, and hands it to readContent.
 * readContent decodes UTF-8 in 1024-char chunks and reports progress through a callback that
 * scales counts to percent. The counter sits below the decompressor, so the length rules compare
 * bytes on the wire with the header, not decoded text.
 */
package app.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

class ContentFetcher {
    static class ContentLengthException extends Exception {
        public ContentLengthException(String message) {
            super(message);
        }
    }

    /**
     * Holds the decoded body and the declared length; fetchContent gives a null body and length -1
     * when the response has none.
     */
    static class ContentResult {
        public long getLength() {
            return this.length;
        }

        public String getBody() {
            return this.body;
        }

        private final long length;
        private final String body;

        private ContentResult(String body, long length) {
            this.body = body;
            this.length = length;
        }
    }

    private String readContent(InputStream inputStream, CountingInputStream countingStream, long contentLength, boolean checkContentLength, HttpClient.ProgressCallback progress) throws IOException, ContentLengthException {
        // The builder's capacity is an int, so a declared length above Integer.MAX_VALUE is
        // refused up front.
        if (contentLength > Integer.MAX_VALUE)
            throw new ContentLengthException("invalid content length: " + contentLength);
        // An unknown length (-1) or zero falls back to 4096 chars; a declared 1200 bytes presizes
        // 1200.
        int capacity = ((int)contentLength > 0)? (int)contentLength: 4096;
        StringBuilder contentBuilder = new StringBuilder(capacity);
        try {
            char[] buffer = new char[1024];
            Reader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            int charsRead = 0, readSoFar = 0;

            // Read the content from the InputStream
            while ((charsRead = reader.read(buffer)) != -1) {
                progress.onProgress(readSoFar * 2);
                contentBuilder.append(buffer, 0, charsRead);
                readSoFar += charsRead;
                // Checked per chunk, so an oversized body fails as soon as the counted bytes pass
                // the declared length, before the rest is read.
                if (checkContentLength) {
                    long countedLength;
                    if ((countedLength = countingStream.getCount()) > contentLength)
                        throw new ContentLengthException("expected content length (" + contentLength + ") exceeded: " + countedLength);
                }
            }
        } finally {
            inputStream.close();
        }
        // After end of stream the count must equal the declared length exactly; a shorter body,
        // e.g. 900 of 1000 bytes, throws here.
        if (checkContentLength) {
            long countedLength;
            if ((countedLength = countingStream.getCount()) != contentLength)
                throw new ContentLengthException("expected content length (" + contentLength + ") mismatch: " + countedLength);
        }

        return contentBuilder.toString();
    }

    ContentResult fetchContent(Response response, long maxContentLength, HttpClient.ProgressCallback progress) throws IOException, ContentLengthException {
        // Any 3xx, 4xx or 5xx status closes the body and surfaces as an IOException carrying
        // message and code, e.g. "Not Found (404)".
        if (response.code() >= 300) {
            ResponseBody responseBody = response.body();
            if (responseBody != null)
                responseBody.close();
            throw new IOException(response.message() + " (" + response.code() + ")");
        }

        InputStream inputStream;
        ResponseBody responseBody = response.body();
        if (responseBody == null)
            return new ContentResult(null, -1);

        long contentLength = responseBody.contentLength();
        // A maxContentLength of zero or less turns off all counting and length checks. Otherwise
        // the declared length must be known and within the limit: with max 5000, a header of 6000
        // or an absent length (-1) throws before anything is read.
        boolean checkContentLength = maxContentLength > 0;
        if (checkContentLength && (contentLength <= 0 || contentLength > maxContentLength))
            throw new ContentLengthException("max content length (" + maxContentLength + ") mismatch: " + contentLength);
        inputStream = responseBody.byteStream();
        final long totalSize = contentLength;
        // countingStream stays null when not checking; readContent only touches it under the same
        // flag.
        CountingInputStream countingStream = (checkContentLength)? new CountingInputStream(inputStream): null;
        inputStream = (countingStream != null)? countingStream: inputStream;
        if (responseBody.contentType() != null && responseBody.contentType().toString().equals("application/x-gzip"))
            inputStream = new GZIPInputStream(inputStream);
        progress.onProgress(50);
        String content = this.readContent(inputStream, countingStream, contentLength, checkContentLength, new HttpClient.ProgressCallback() {
            @Override
            public void onProgress(int readSize) {
                // Turns the count passed by readContent into a capped percentage of the declared
                // size: 600 of 1000 gives 60, anything past 1000 gives 100. With no declared size
                // nothing is reported.
                if (totalSize > 0)
                    progress.onProgress(Math.round(Math.min((float)readSize / (float)totalSize, 1) * 100));
            }
        });
        progress.onProgress(100);

        return new ContentResult(content, contentLength);
    }
}
