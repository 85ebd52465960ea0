/*
 * Holds one driver document's id, name, file name, expiry date and expiry status as strings,
 * filled by one of two constructors and changed later through plain setters.
 */
package com.tech.linez.brixlanedriver.models;

public class Document {
    private String doc_id;
    private String doc_name;
    private String doc_file_name;
    private String doc_expiry_date;
    private String doc_expiry_status;

    /**
     * Leaves doc_expiry_status null, so code that reads getDoc_expiry_status has to handle null
     * for documents built this way.
     */
    public Document(String doc_id, String doc_name, String doc_file_name, String doc_expiry_date) {
        this.doc_id = doc_id;
        this.doc_name = doc_name;
        this.doc_file_name = doc_file_name;
        this.doc_expiry_date = doc_expiry_date;
    }

    /**
     * Same as the four-argument constructor plus doc_expiry_status. The expiry date and the status
     * are stored independently, and nothing here keeps them consistent with each other.
     */
    public Document(String doc_id, String doc_name, String doc_file_name, String doc_expiry_date, String doc_expiry_status) {
        this.doc_id = doc_id;
        this.doc_name = doc_name;
        this.doc_file_name = doc_file_name;
        this.doc_expiry_date = doc_expiry_date;
        this.doc_expiry_status = doc_expiry_status;
    }

    public String getDoc_id() {
        return doc_id;
    }

    public void setDoc_id(String doc_id) {
        this.doc_id = doc_id;
    }

    public String getDoc_name() {
        return doc_name;
    }

    public void setDoc_name(String doc_name) {
        this.doc_name = doc_name;
    }

    public String getDoc_file_name() {
        return doc_file_name;
    }

    public void setDoc_file_name(String doc_file_name) {
        this.doc_file_name = doc_file_name;
    }

    /**
     * Returns the stored text unchanged; no date parsing or format check happens in this class.
     */
    public String getDoc_expiry_date() {
        return doc_expiry_date;
    }

    public void setDoc_expiry_date(String doc_expiry_date) {
        this.doc_expiry_date = doc_expiry_date;
    }

    public String getDoc_expiry_status() {
        return doc_expiry_status;
    }

    public void setDoc_expiry_status(String doc_expiry_status) {
        this.doc_expiry_status = doc_expiry_status;
    }
}
