package com.jalvobex.fashion.interfaces;

import com.jalvobex.fashion.model.Brand;
import com.jalvobex.fashion.session.ErrorHandler;

import java.util.List;

/**
 * List Brands Callback
 * to get query result
 **/
public interface RequestListBrandsCallback {
    /**
     * Gets the status, the brand list and an error message together.
     */
    public void done(ErrorHandler.RequestStatus requestStatus, List<Brand> brands, String errorMessage);
}
