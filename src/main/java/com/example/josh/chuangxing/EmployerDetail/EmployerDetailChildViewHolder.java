/*
 * Binds one detail entry, a title and its content text, into a child row of the employer detail
 * list. It can also show a cancellable notice dialog built on the row's context.
 */
package com.example.josh.chuangxing.EmployerDetail;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.josh.chuangxing.R;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

public class EmployerDetailChildViewHolder extends ChildViewHolder
{
    private TextView childTitle;
    private TextView contentTextView;
    private ImageButton infoButton;
    private Context thisContext;


    public EmployerDetailChildViewHolder(View itemView)
    {
        super(itemView);
        childTitle = itemView.findViewById(R.id.employer_detail_title_textview);
        contentTextView = itemView.findViewById(R.id.employer_detail_content_textview);
        // The row's context is kept so infoButtonClicked can build its dialog without being handed
        // one.
        thisContext = itemView.getContext();

    }

    public void onBind(EmployerDetailItemObj item)
    {
        Log.d("childbind", item.getTitle());
        // Both views are set on every bind because holders are recycled, and skipping one would
        // leave the previous item's text showing.
        childTitle.setText(item.getTitle());
        contentTextView.setText(item.getContent());
    }

    /**
     * Not wired to infoButton, which is never looked up.
     */
    public void infoButtonClicked(View v)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(thisContext);

        builder.setMessage("请等语言测试结果公布后再申请噢~");
        // The back key can dismiss the dialog as well as the button.
        builder.setCancelable(true);

        // The single neutral button, labelled with the fixed text, only cancels the dialog and
        // does nothing else.
        builder.setNeutralButton(
                "好的",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert11 = builder.create();
        alert11.show();
    }
}
