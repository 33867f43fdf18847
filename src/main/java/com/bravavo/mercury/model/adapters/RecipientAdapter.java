package com.bravavo.mercury.model.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.bravavo.mercury.model.items.Recipient;

import java.util.List;

/**
 * Suggestions for the share address field: the saved recipients, filtered by what is typed.
 */
public class RecipientAdapter extends ArrayAdapter<Recipient> {

    public RecipientAdapter(Context context, List<Recipient> recipients) {
        super(context, android.R.layout.simple_dropdown_item_1line, recipients);
    }
}
