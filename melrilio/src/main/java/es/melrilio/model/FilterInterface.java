/*
 * Common contract for every filter criterion: a selected value, a selected id, localized text, and
 * whether anything is selected.
 */
package es.melrilio.model;

import android.content.Context;

public interface FilterInterface {

    boolean hasSelectedOption();

    String getSearchHint(Context context);

    String getOptionName(Context context);

    Object getOptionSelectedValue();

    void setOptionSelectedValue(Object selectedValue);

    Object getOptionSelectedId();

    void setOptionSelectedId(Object selectedId);
}
