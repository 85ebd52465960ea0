/*
 * Callback that hands an ArrayList of Document objects to its implementer so they can be shown.
 */
package com.tech.linez.brixlanedriver.interfaces;

import com.tech.linez.brixlanedriver.models.Document;

import java.util.ArrayList;

public interface OnShowDocuments {
    void showDocuments(ArrayList<Document> documentList);
}
