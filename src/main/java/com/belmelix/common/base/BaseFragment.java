/*
 * Fragment base that joins the event bus and holds Rx subscriptions for the lifetime of its view
 * rather than of the fragment itself. Registration happens in onCreateView and both are released
 * in onDestroyView, so a fragment whose view is recreated registers again each time.
 */
package com.belmelix.common.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belmelix.common.utils.AppContext;
import com.belmelix.common.utils.BusUtil;

import rx.Subscription;

import java.util.ArrayList;
import java.util.List;

public class BaseFragment extends Fragment {

    private List<Subscription> subscriptions = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        BusUtil.register(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        BusUtil.unregister(this);
        AppContext.unsubscribeAll(subscriptions);
        super.onDestroyView();
    }

    public void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }
}
