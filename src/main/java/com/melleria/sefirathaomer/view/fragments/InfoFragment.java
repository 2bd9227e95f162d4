/*
 * Fills an info screen from three sources: a Firestore collection of names, a list of apps that
 * opens each app's store page, and a donation spinner fed by the billing data source's SKU
 * details. The billing source is taken from the application in onAttach, and every onResume
 * re-observes its SKU LiveData. When details arrive, they are sorted, their prices fill the
 * spinner and the donate button is enabled. A tap on donate starts the purchase flow for the SKU
 * at the spinner's position, which matches skusList because both come from the same sorted list.
 */
package com.melleria.sefirathaomer.view.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melleria.sefirathaomer.MyApplication;
import com.melleria.sefirathaomer.R;
import com.melleria.sefirathaomer.billing.BillingConstants;
import com.melleria.sefirathaomer.billing.BillingDataSource;
import com.melleria.sefirathaomer.util.ItemClickSupport;
import com.melleria.sefirathaomer.view.recyclerview.adapters.AppAdapter;
import com.melleria.sefirathaomer.view.recyclerview.adapters.StringAdapter;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InfoFragment extends Fragment {
    public static final String TAG = "Info Fragment Tag";

    private RecyclerView imfList, appsList;
    private Button donateBtn;
    private Spinner spinner;
    /**
     * Set in onAttach only when the application is MyApplication; otherwise it stays null.
     */
    private BillingDataSource billingDataSource;

    /**
     * Starts empty so donateClicked returns early before any SKU is loaded; its order always
     * matches the spinner entries.
     */
    private List<SkuDetails> skusList = new ArrayList<>();

    public InfoFragment() {
    }

    public static InfoFragment newInstance() {
        return new InfoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info, container, false);

        spinner = view.findViewById(R.id.spinner);
        imfList = view.findViewById(R.id.imf_list);
        appsList = view.findViewById(R.id.apps_list);
        donateBtn = view.findViewById(R.id.donate_btn);

        imfList.setLayoutManager(new LinearLayoutManager(getContext()));
        appsList.setLayoutManager(new LinearLayoutManager(getContext()));
        appsList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        donateBtn.setOnClickListener(v -> donateClicked());

        // The query is asynchronous; the activity-scoped listener is dropped when the activity
        // stops, and on failure the list is left without an adapter.
        FirebaseFirestore.getInstance().collection("in_memory_of_list").get()
                .addOnCompleteListener(getActivity(), new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if(task.isSuccessful()) {
                            List<String> names = new ArrayList<>();
                            for (QueryDocumentSnapshot doc : task.getResult()) {
                                names.add(doc.get("name", String.class));
                            }

                            imfList.setAdapter(new StringAdapter(names));
                        }
                    }
                });

        appsList.setAdapter(new AppAdapter(AppAdapter.getApps()));
        // Tries the store app through the market scheme first and falls back to the web page when
        // no app handles that intent.
        ItemClickSupport.addTo(appsList).setOnItemClickListener(
                (recyclerView, position, v) -> {
                    AppAdapter adapter = ((AppAdapter) recyclerView.getAdapter());
                    String appName = adapter.getApp(position).getAppPackageName();

                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appName)));
                    }
                }
        );

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on each resume, so the SKU list and the button state are refreshed every time the
        // screen returns.
        querySkus();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        if(context.getApplicationContext() instanceof MyApplication)
            billingDataSource = ((MyApplication) context.getApplicationContext()).billingDataSource;
    }

    /**
     * Disables donate until details arrive; clearing earlier observers first keeps repeated
     * resumes from stacking observers, and LiveData delivers its latest value at once if it
     * already has one.
     */
    private synchronized void querySkus() {
        donateBtn.setEnabled(false);
        billingDataSource.getSkuDetailsList().removeObservers(getViewLifecycleOwner());
        billingDataSource.getSkuDetailsList().observe(getViewLifecycleOwner(), skus -> {
            skusList = skus;
            donateBtn.setEnabled(true);

            // Sorts the delivered list in place by each SKU's position in INAPP_SKUS_LIST; e.g.
            // with that list [a, b, c], details arriving as c, a become a, c. A SKU absent from
            // the list gets -1 and sorts first.
            Collections.sort(skusList, (a, b) -> BillingConstants.INAPP_SKUS_LIST.indexOf(a.getSku()) - BillingConstants.INAPP_SKUS_LIST.indexOf(b.getSku()));

            List<String> list = new ArrayList<>();
            for(SkuDetails skuDetails : skusList) {
                list.add(skuDetails.getPrice());
            }

            // The spinner shows only prices, so spinner position i maps to skusList entry i.
            ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_dropdown_item, list);
            spinner.setAdapter(spinnerArrayAdapter);
        });
    }

    private void donateClicked() {
        // An empty spinner reports a negative position, and the bounds check also covers a spinner
        // that is out of step with skusList.
        int position = spinner.getSelectedItemPosition();
        // nothing is selected when no sku was loaded
        if(position < 0 || position >= skusList.size())
            return;

        SkuDetails skuDetails = skusList.get(position);
        if(skuDetails != null) {
            billingDataSource.launchBillingFlow(getActivity(), skuDetails.getSku());
        }
    }


}
