/*
 * Callback that reports the list position of the document to upload.
 */
package com.tech.linez.brixlanedriver.interfaces;

public interface OnUploadDocument {
    void uploadDocument(int position);
}
