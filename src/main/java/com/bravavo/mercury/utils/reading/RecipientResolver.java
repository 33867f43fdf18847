/*
 * Keeps a per-account visit count for each e-mail address shared to, in the provider's
 * reading_contact table, and reads the addresses back ordered by that count. Saving looks each
 * address up first, then either raises its count or inserts a new row. Loading builds Recipient
 * objects from the stored emails. Both methods store and look up a null user id as the empty
 * string.
 */
package com.bravavo.mercury.utils.reading;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.bravavo.mercury.model.items.Recipient;
import com.bravavo.mercury.providers.ProviderUris;

import java.util.ArrayList;

/**
 * The addresses an account has shared to (the provider's reading_contact table), most used first.
 */
public class RecipientResolver {

    /** Each address is stored once per account; sending to it again counts a visit. */
    public static void saveRecipients(Context context, ArrayList<Recipient> recipients) {
        ContentResolver resolver = context.getContentResolver();
        for (Recipient recipient : recipients) {
            // Null maps to "" here and in loadRecipients, so all shares made with no user id fall
            // under one empty account.
            String account = recipient.getUserId() == null ? "" : recipient.getUserId();
            String[] args = {account, recipient.getEmail()};
            Cursor cursor = resolver.query(ProviderUris.readingContactUri, new String[]{"visit"},
                    "account = ? AND email = ?", args, null);
            // -1 means no row was found; a stored count is 0 or more.
            int visits = -1;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    visits = cursor.getInt(0);
                }
                cursor.close();
            }
            ContentValues values = new ContentValues();
            // With no row (-1) this stores 1; a stored 3 becomes 4; a count at Integer.MAX_VALUE
            // wraps negative when incremented and is stored as 1.
            values.put("visit", visits + 1 > 0 ? visits + 1 : 1);
            // A row that was found is updated even when its count is 0; only a missing row leads
            // to an insert.
            if (visits >= 0) {
                resolver.update(ProviderUris.readingContactUri, values, "account = ? AND email = ?", args);
            } else {
                values.put("account", account);
                values.put("email", recipient.getEmail());
                values.put("source", "share");
                resolver.insert(ProviderUris.readingContactUri, values);
            }
        }
    }

    public static ArrayList<Recipient> loadRecipients(Context context, String userId) {
        ArrayList<Recipient> recipients = new ArrayList<Recipient>();
        Cursor cursor = context.getContentResolver().query(ProviderUris.readingContactUri, new String[]{"email"},
                "account = ?", new String[]{userId == null ? "" : userId}, "visit DESC");
        if (cursor == null) {
            return recipients;
        }
        while (cursor.moveToNext()) {
            Recipient recipient = new Recipient();
            // The userId is set exactly as given, null included, not the "" used in the query.
            recipient.setUserId(userId);
            recipient.setEmail(cursor.getString(0));
            recipients.add(recipient);
        }
        cursor.close();
        return recipients;
    }
}
