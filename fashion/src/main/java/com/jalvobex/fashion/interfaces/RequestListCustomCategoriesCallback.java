/*
 * Splits the result into two calls: onSuccess receives the custom category list, while onError
 * receives the status and a message instead.
 */
package com.jalvobex.fashion.interfaces;

import com.jalvobex.fashion.model.CustomCategory;
import com.jalvobex.fashion.session.ErrorHandler;

import java.util.List;

public interface RequestListCustomCategoriesCallback {
    public void onSuccess(List<CustomCategory> customCategories);

    public void onError(ErrorHandler.RequestStatus status, String message);
}
