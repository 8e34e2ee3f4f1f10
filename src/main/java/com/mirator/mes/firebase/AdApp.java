/*
 * Holds one promoted app's data in public fields and picks the title and description matching the
 * user's language setting. English is the default, and it is also used when the Korean or Japanese
 * text is null or empty.
 */
package com.mirator.mes.firebase;

import android.content.Context;
import android.text.TextUtils;

import com.mirator.mes.common.Settings;

public class AdApp {
    public String app_id;
    public String iconurl;
    public String image;
    public String appurl;
    public String color;

    public String title_ko;
    public String description_ko;

    public String title_en;
    public String description_en;

    public String title_ja;
    public String description_ja;

    /**
     * Starts from title_en, so any other language setting, or a blank Korean or Japanese title,
     * returns the English title, which may itself be null.
     */
    public String localizedTitle(Context context) {
        String title = title_en;
        Settings.LANGUAGE_OPTION loption = Settings.getUserLanguage(context);
        if ( loption == Settings.LANGUAGE_OPTION.LANGUAGE_KOREAN ) {
            if ( !TextUtils.isEmpty(title_ko) )
                title = title_ko;
        } else if ( loption == Settings.LANGUAGE_OPTION.LANGUAGE_JAPAN ) {
            if ( !TextUtils.isEmpty(title_ja) )
                title = title_ja;
        }

        return title;
    }

    /**
     * Same selection as localizedTitle, applied to the description fields.
     */
    public String localizedDescription(Context context) {
        String description = description_en;
        Settings.LANGUAGE_OPTION loption = Settings.getUserLanguage(context);
        if ( loption == Settings.LANGUAGE_OPTION.LANGUAGE_KOREAN ) {
            if ( !TextUtils.isEmpty(description_ko) )
                description = description_ko;
        } else if ( loption == Settings.LANGUAGE_OPTION.LANGUAGE_JAPAN ) {
            if ( !TextUtils.isEmpty(description_ja) )
                description = description_ja;
        }

        return description;
    }

    /**
     * True only when image is non-null and non-empty.
     */
    public boolean imageExists() {
        return !TextUtils.isEmpty(image);
    }
}
