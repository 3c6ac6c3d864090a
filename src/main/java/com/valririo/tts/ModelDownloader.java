/*
 * Downloads the speech model files in two chained background steps and reports progress in a
 * DownloadDialog. A caller sets fileNames, shows the dialog and runs IndexLoadTask, which fetches
 * a JSON index from the server into infoMap. On success that task starts FileDownloadTask with
 * fileNames, which saves each indexed file under the local tts directory and finally dismisses the
 * dialog and calls helper.initOrPrompt. The dialog's Retry reruns the whole chain, and its Cancel
 * sets the cancelled flag that both tasks check from their own threads.
 */
package com.valririo.tts;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.valririo.R;
import com.valririo.net.http.HttpHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ModelDownloader implements Serializable {

    FragmentActivity activity;
    DownloadDialog dialog;
    Map<String, ResourceInfo> infoMap;
    /**
     * Shared between the UI thread and the download thread; read through isCancelled and set
     * through cancel, which synchronize on this object.
     */
    boolean cancelled;
    /**
     * Must be set before the index load finishes, because a successful load hands this array to
     * FileDownloadTask.
     */
    String[] fileNames;
    TtsHelper helper;

    public ModelDownloader(FragmentActivity activity, TtsHelper helper) {
        infoMap = new HashMap<>();
        this.activity = activity;
        this.helper = helper;
        cancelled = false;
        dialog = DownloadDialog.newInstance(new DownloadDialog.DownloadCallback() {
            @Override
            public void onRetry() {
                // The flag is cleared first, or the restarted index load would finish and then
                // skip the file download.
                cancelled = false;
                new IndexLoadTask().execute(new String[] { "index.jsp" });
            }

            @Override
            public void onCancel()
            {
                cancel();
            }
        });
        // Back presses and outside touches do not close the dialog, so it ends only through its
        // buttons or a finished download.
        dialog.setCancelable(false);
    }

    public synchronized void cancel() {
        cancelled = true;
    }

    synchronized final boolean isCancelled() {
        return cancelled;
    }

    /**
     * Compares canonical paths, so '..' segments and symbolic links are resolved first; the
     * appended separator keeps a sibling such as tts2 from passing for tts, and rejects the
     * directory itself.
     */
    private static boolean isInsideDir(File file, File dir) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.startsWith(dirPath + File.separator);
    }

    final class IndexLoadTask extends AsyncTask implements Serializable {

        @Override
        protected final Object doInBackground(Object[] params) {
            return this.loadIndex((String[]) params);
        }

        @Override
        protected final void onPostExecute(Object param) {
            Boolean result = (Boolean) param;
            super.onPostExecute(result);
            // After a cancel, a successful index load just stops; a failed one shows the error
            // whether or not it was cancelled.
            if (result && !ModelDownloader.this.isCancelled()) {
                new FileDownloadTask().execute(ModelDownloader.this.fileNames);
            } else if (!result) {
                ModelDownloader.this.dialog.showError();
            }
        }

        /**
         * Only the first name is fetched. The whole body is buffered, decoded with the platform
         * default charset and read as a JSON array; a network error or a body that is not an array
         * gives FALSE.
         */
        private Boolean loadIndex(String... fileNameArrays) {
            String configUrl = TtsHelper.buildUrl(fileNameArrays[0]);
            try (InputStream ins = HttpHelper.openStream(configUrl)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int cnt;
                while((cnt = ins.read(buf)) != -1) {
                    out.write(buf, 0, cnt);
                }

                String content = new String(out.toByteArray());
                JSONArray jsonArray = new JSONArray(content);
                for (int i=0; i<jsonArray.length(); i++) {
                    // An entry lacking name, size or type is printed and skipped without failing
                    // the load; a later entry with the same name replaces an earlier one.
                    try {
                        JSONObject val = jsonArray.getJSONObject(i);
                        String name = val.getString("name");
                        int size = val.getInt("size");
                        String type = val.getString("type");
                        String abi = null;
                        try {
                            abi = val.getString("abi");
                        } catch (org.json.JSONException ex) {}
                        ResourceInfo info = new ResourceInfo(name, type, size, abi);
                        infoMap.put(name, info);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
                return Boolean.FALSE;
            }
            return Boolean.TRUE;
        }
    }

    private final class FileDownloadTask extends AsyncTask implements Serializable {

        @Override
        protected final Object doInBackground(Object[] params) {
            return this.downloadFiles((String[]) params);
        }

        @Override
        protected final void onPostExecute(Object param) {
            Boolean result = (Boolean) param;
            super.onPostExecute(result);
            // After a cancel the loop returns TRUE early, so neither branch runs. initOrPrompt
            // rechecks the model files and, once all four exist, starts the engine.
            if (result && !ModelDownloader.this.isCancelled()) {
                ModelDownloader.this.dialog.dismiss();
                ModelDownloader.this.helper.initOrPrompt();
            } else if (!result) {
                ModelDownloader.this.dialog.showError();
            }
        }

        /**
         * Works in two passes. The first sums the index sizes of the requested names into
         * totalSize, and the second fetches each name in order. A name missing from the index is
         * logged and skipped in both passes and does not fail the batch.
         */
        private Boolean downloadFiles(String... fileNames) {
            HttpClient hc = new DefaultHttpClient();
            int progress = 0;
            int totalSize = 0;
            for (int i=0; i<fileNames.length; i++) {
                ResourceInfo info = ModelDownloader.this.infoMap.get(fileNames[i]);
                if (info != null) {
                    totalSize += info.size;
                }
            }
            for (int i=0; i<fileNames.length; i++) {
                ResourceInfo info = ModelDownloader.this.infoMap.get(fileNames[i]);
                if (info != null) {
                    String hostUrl = TtsHelper.buildUrlInDir(info.name, info.type);
                    HttpGet req = new HttpGet(hostUrl);
                    InputStream ins = null;
                    FileOutputStream fos = null;
                    try {
                        HttpResponse resp = hc.execute(req);
                        // Any status other than 200 aborts the whole batch.
                        if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                            HttpEntity entity = resp.getEntity();
                            ins = entity.getContent();
                            File file;
                            // Content length is negative when the server does not send it, so an
                            // existing file never matches and is fetched again.
                            long length = entity.getContentLength();

                            file = new File(TtsHelper.localPathInDir(info.name, info.type));
                            // A resolved path outside the local tts root fails the batch before
                            // anything is written.
                            if (!isInsideDir(file, new File(TtsHelper.localPath("")))) {
                                System.err.println("invalid file location:" + fileNames[i]);
                                ins.close();
                                return Boolean.FALSE;
                            }
                            // an existing file of the right size is already complete
                            if (file.exists()) {
                                if (file.length() != length)
                                    file.delete();
                                else {
                                    ins.close();
                                    // The skipped file's bytes are counted so that later
                                    // percentages stay in step with the total.
                                    progress += length;
                                    continue;
                                }
                            }

                            // Creates any type subfolder before writing.
                            file.getParentFile().mkdirs();
                            fos = new FileOutputStream(file);

                            byte[] buf = new byte[1024];
                            int counter;
                            while((counter = ins.read(buf)) != -1) {
                                fos.write(buf, 0, counter);
                                progress += counter;
                                DownloadDialog progressDialog = ModelDownloader.this.dialog;
                                // Example: index sizes 1000 and 3000 give totalSize 4000; after
                                // 1000 bytes the percentage is 25.
                                int percent = (int) ((float) progress / totalSize * 100.0F);
                                progressDialog.progressBar.setText(String.valueOf(percent) + "%");
                                progressDialog.progressBar.setProgress(percent);
                                // Cancellation is checked after every chunk of up to 1024 bytes
                                // and leaves a partial file, which the size check deletes on the
                                // next run.
                                if (ModelDownloader.this.isCancelled()) {
                                    break;
                                }
                            }

                            ins.close();
                            fos.close();
                            // Stops the whole batch after a cancel; the method still returns TRUE.
                            if (ModelDownloader.this.isCancelled()) {
                                break;
                            }
                        } else {
                            // toasts can only be shown from the UI thread
                            ModelDownloader.this.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ModelDownloader.this.activity, R.string.download_fail, Toast.LENGTH_SHORT).show();
                                }
                            });
                            return Boolean.FALSE;
                        }
                    } catch (IOException e) {
                        // Closes whatever was opened and fails the batch; a partly written file is
                        // left for the size check to replace.
                        e.printStackTrace();
                        if (fos != null) try { fos.close(); } catch (IOException ex) {}
                        if (ins != null) try { ins.close(); } catch (IOException ex) {}
                        return Boolean.FALSE;
                    }
                } else {
                    System.err.println("no such file on server:" + fileNames[i]);
                }
            }
            return Boolean.TRUE;
        }
    }
}
