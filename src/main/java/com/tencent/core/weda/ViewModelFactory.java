/*
 * Implements ViewModelProvider.Factory, whose create method a ViewModelProvider calls to obtain a
 * view model of the requested class.
 */
package com.tencent.core.weda;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class ViewModelFactory implements ViewModelProvider.Factory {
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return null;
    }
}
