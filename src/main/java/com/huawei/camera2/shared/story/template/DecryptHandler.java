/*
 * Decrypts a single downloaded template resource and fills the matching template from it, running
 * on the thread of the looper passed in. A message with what 1 and a String resource id as obj
 * looks up the owner's record and decrypts it. It then finds the first downloaded template whose
 * info name equals the id and fulfills it from the record's template directory.
 */
package com.huawei.camera2.shared.story.template;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.huawei.camera2.utils.Log;

import java.util.Iterator;
import java.util.Optional;

final class DecryptHandler extends Handler {
    final TemplateManager owner;

    DecryptHandler(TemplateManager owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message message) {
        // Messages with any other what, or whose obj is not a String, are dropped without logging.
        if (message.what == 1) {
            Object resourceId = message.obj;
            if (resourceId instanceof String) {
                Log.info(TemplateManager.TAG, "start singleton decryption:" + resourceId + " in " + Thread.currentThread().getName() + " thread");
                Optional record = this.owner.getRecord(resourceId.toString());
                if (record.isPresent()) {
                    this.owner.decryptResource((TemplateInfo) record.get());
                    Iterator it = this.owner.getDownloadTemplates().iterator();
                    while (it.hasNext()) {
                        Template2 template2 = (Template2) it.next();
                        if (template2.getInfo().name.equals(resourceId.toString())) {
                            String templateDir = TemplateManager.getTemplateDir((TemplateInfo) record.get());
                            if (!this.owner.fulfillTemplate(templateDir, template2, true)) {
                                Log.warn(TemplateManager.TAG, "fulfill single loading template failed");
                            }
                            // Only the first template with that name is filled; if none matches,
                            // the decryption has still run, but nothing is filled and nothing is
                            // logged.
                            return;
                        }
                    }
                    return;
                }
                Log.warn(TemplateManager.TAG, "resource " + resourceId + " has no record queried");
            }
        }
    }
}
