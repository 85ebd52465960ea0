/*
 * ListView adapter for the driver's documents. Each row shows the document name, a status and an
 * expiry date taken from the Document fields. A tap anywhere on the row passes the row position to
 * the OnUploadDocument listener. setSingleViewContents decides the status: an empty file name
 * means not uploaded; a file whose expiry status is a "yes" means expired; anything else means
 * uploaded.
 */
package com.tech.linez.brixlanedriver.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tech.linez.brixlanedriver.R;
import com.tech.linez.brixlanedriver.interfaces.OnUploadDocument;
import com.tech.linez.brixlanedriver.models.Document;

import java.util.ArrayList;

public class DocumentsAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<Document> document_list;

    /**
     * Set through SetOnUploadDocumentListener; it must be set before a row is tapped.
     */
    private OnUploadDocument upload_doc_listener;

    public DocumentsAdapter(Context context, ArrayList<Document> document_list) {

        this.context = context;

        this.document_list = document_list;
    }

    public void SetOnUploadDocumentListener(OnUploadDocument upload_doc_listener) {
        this.upload_doc_listener = upload_doc_listener;
    }

    @Override
    public int getCount() {
        return document_list.size();
    }

    @Override
    public Object getItem(int position) {
        return document_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final DocumentsAdapter.DocumentsViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.single_view_documents, parent, false);
            holder = new DocumentsAdapter.DocumentsViewHolder(convertView);

            // For future reuse
            convertView.setTag(holder);
        } else {
            holder = (DocumentsAdapter.DocumentsViewHolder) convertView.getTag();
        }

        // Reassigned on each bind, so a recycled row reports its current position.
        holder.item_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                upload_doc_listener.uploadDocument(position);
            }
        });

        holder.setSingleViewContents(document_list.get(position));

        return convertView;
    }

    public class DocumentsViewHolder {

        public RelativeLayout rl_container_upload_doc, item_view;

        public TextView tv_document_name, tv_document_status, tv_document_expirey_date;

        public DocumentsViewHolder(View convertview) {

            rl_container_upload_doc = convertview.findViewById(R.id.rl_container_upload_doc);

            item_view = convertview.findViewById(R.id.item_view);

            tv_document_name = convertview.findViewById(R.id.tv_document_name);

            tv_document_status = convertview.findViewById(R.id.tv_document_status);

            tv_document_expirey_date = convertview.findViewById(R.id.tv_document_expirey_date);
        }

        public void setSingleViewContents(Document data) {

            tv_document_name.setText(data.getDoc_name());

            // A non-empty file name is taken to mean the document has been uploaded.
            if (data.getDoc_file_name().length() > 0) {

                // Only "YES", "Yes" and "yes" count as expired; "yEs" or any other value falls to
                // the uploaded branch.
                if (data.getDoc_expiry_status().equals("YES") || data.getDoc_expiry_status().equals("Yes") || data.getDoc_expiry_status().equals("yes")) {
                    tv_document_status.setText(R.string.text_expired);
                    // Expired documents show both the status and the date in red.
                    tv_document_expirey_date.setTextColor(Color.parseColor("#ff0000"));
                    tv_document_status.setTextColor(Color.parseColor("#ff0000"));
                } else {
                    tv_document_status.setText(R.string.text_uploaded);
                    tv_document_status.setTextColor(Color.parseColor("#121121"));
                    tv_document_expirey_date.setTextColor(Color.parseColor("#121121"));
                }

                tv_document_expirey_date.setText(data.getDoc_expiry_date());

            } else {
                // When nothing is uploaded, the expiry date text is cleared and only the status is
                // coloured red.
                tv_document_status.setText(R.string.text_not_uploaded);
                tv_document_expirey_date.setText("");
                tv_document_status.setTextColor(Color.parseColor("#ff0000"));
            }

        }
    }
}
