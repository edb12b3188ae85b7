/*
 * Downloads the text at one URL on a background AsyncTask and hands it to an AsyncTaskListener.
 * excute starts a fresh task with the stored URL. doInBackground reads the body line by line and
 * calls readContentFailed on I/O errors. onPostExecute then delivers whatever was read, possibly
 * empty, through onDownloadFinished, so a failed read triggers both callbacks. Cancellation goes
 * to onCancel instead. The inner task reads the listener and url fields through the outer
 * instance.
 */
package com.huawei.camera2.network;

import android.os.AsyncTask;

import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class GetFileStringByUrl {
    private static final String LOCAL_CHARSET_TYPE = "utf-8";
    private static final String TAG = "GetFileStringByUrl";
    /**
     * May be null; every callback site checks it before calling.
     */
    AsyncTaskListener listener;
    /**
     * Passed as the task's only parameter each time excute runs.
     */
    String url;

    public class DownloadFileStringAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            String errorMessage;
            IOException e;
            UnsupportedEncodingException e2;
            MalformedURLException e3;
            InputStreamReader fileStream = null;
            BufferedReader reader = null;
            // A missing URL yields an empty string with no failure callback, and onPostExecute
            // still reports "" as finished.
            if (params == null || params.length == 0) {
                return "";
            }
            // readLine strips line terminators and nothing re-adds them, so "a\nb" arrives as
            // "ab".
            StringBuffer result = new StringBuffer();
            try {
                URLConnection conn = new URL(params[0]).openConnection();
                // A connection that is not HTTP(S) skips reading entirely, and the empty result is
                // returned as a normal finish.
                if (conn instanceof HttpURLConnection) {
                    HttpURLConnection httpURLConnection = (HttpURLConnection) conn;
                    // Server text is decoded as UTF-8. For an HTTP error status getInputStream
                    // throws IOException, which the outer handlers catch.
                    fileStream = new InputStreamReader(httpURLConnection.getInputStream(), GetFileStringByUrl.LOCAL_CHARSET_TYPE);
                    try {
                        reader = new BufferedReader(fileStream);
                        while (true) {
                            String line = reader.readLine();
                            if (line == null) {
                                break;
                            }
                            result.append(line);
                        }
                    } catch (MalformedURLException e4) {
                        e3 = e4;
                        AsyncTaskListener asyncTaskListener = GetFileStringByUrl.this.listener;
                        if (asyncTaskListener != null) {
                            asyncTaskListener.readContentFailed();
                        }
                        errorMessage = CameraUtil.getExceptionMessage(e3);
                        Log.error(GetFileStringByUrl.TAG, errorMessage);
                        GetFileStringByUrl.this.closeReader(fileStream, reader);
                        return result.toString();
                    } catch (UnsupportedEncodingException e5) {
                        e2 = e5;
                        AsyncTaskListener asyncTaskListener2 = GetFileStringByUrl.this.listener;
                        if (asyncTaskListener2 != null) {
                            asyncTaskListener2.readContentFailed();
                        }
                        errorMessage = CameraUtil.getExceptionMessage(e2);
                        Log.error(GetFileStringByUrl.TAG, errorMessage);
                        GetFileStringByUrl.this.closeReader(fileStream, reader);
                        return result.toString();
                    } catch (IOException e6) {
                        e = e6;
                        AsyncTaskListener asyncTaskListener3 = GetFileStringByUrl.this.listener;
                        if (asyncTaskListener3 != null) {
                            asyncTaskListener3.readContentFailed();
                        }
                        errorMessage = CameraUtil.getExceptionMessage(e);
                        Log.error(GetFileStringByUrl.TAG, errorMessage);
                        GetFileStringByUrl.this.closeReader(fileStream, reader);
                        return result.toString();
                    } catch (Throwable th) {
                        GetFileStringByUrl.this.closeReader(fileStream, reader);
                        throw th;
                    }
                }
            } catch (MalformedURLException e7) {
                e3 = e7;
                AsyncTaskListener asyncTaskListener4 = GetFileStringByUrl.this.listener;
                if (asyncTaskListener4 != null) {
                    asyncTaskListener4.readContentFailed();
                }
                errorMessage = CameraUtil.getExceptionMessage(e3);
                Log.error(GetFileStringByUrl.TAG, errorMessage);
                GetFileStringByUrl.this.closeReader(fileStream, reader);
                return result.toString();
            } catch (UnsupportedEncodingException e8) {
                e2 = e8;
                AsyncTaskListener asyncTaskListener5 = GetFileStringByUrl.this.listener;
                if (asyncTaskListener5 != null) {
                    asyncTaskListener5.readContentFailed();
                }
                errorMessage = CameraUtil.getExceptionMessage(e2);
                Log.error(GetFileStringByUrl.TAG, errorMessage);
                GetFileStringByUrl.this.closeReader(fileStream, reader);
                return result.toString();
            } catch (IOException e9) {
                e = e9;
                AsyncTaskListener asyncTaskListener6 = GetFileStringByUrl.this.listener;
                if (asyncTaskListener6 != null) {
                    asyncTaskListener6.readContentFailed();
                }
                errorMessage = CameraUtil.getExceptionMessage(e);
                Log.error(GetFileStringByUrl.TAG, errorMessage);
                GetFileStringByUrl.this.closeReader(fileStream, reader);
                return result.toString();
            } catch (Throwable th2) {
                GetFileStringByUrl.this.closeReader(fileStream, reader);
                throw th2;
            }
            // Normal path: the full concatenated text is returned after closing.
            GetFileStringByUrl.this.closeReader(fileStream, reader);
            return result.toString();
        }

        @Override
        protected void onPostExecute(String allContent) {
            super.onPostExecute(allContent);
            AsyncTaskListener asyncTaskListener = GetFileStringByUrl.this.listener;
            if (asyncTaskListener != null) {
                asyncTaskListener.onDownloadFinished(allContent);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            AsyncTaskListener asyncTaskListener = GetFileStringByUrl.this.listener;
            if (asyncTaskListener != null) {
                asyncTaskListener.onCancel();
            }
        }
    }

    public GetFileStringByUrl(String url, AsyncTaskListener listener) {
        this.listener = listener;
        this.url = url;
    }

    /**
     * An AsyncTask instance can execute only once, so each call builds a new task.
     */
    public void excute() {
        new DownloadFileStringAsyncTask().execute(this.url);
    }

    /**
     * The BufferedReader wraps fileStream, so closing either releases the same stream. Each close
     * is tried separately, and its failure is only logged.
     */
    private void closeReader(InputStreamReader fileStream, BufferedReader reader) {
        if (fileStream != null) {
            try {
                fileStream.close();
            } catch (IOException e1) {
                Log.error(TAG, CameraUtil.getExceptionMessage(e1));
            }
        }
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e12) {
                Log.error(TAG, CameraUtil.getExceptionMessage(e12));
            }
        }
    }
}
