/*
 * Shows notification style previews in a two-column grid, reusing the widget list layout. Tapping
 * a preview opens a bottom sheet with that preview's image. Applying it stores the choice in
 * AppPrefs, sends WeatherService its start-notification action and marks that preview as selected
 * in the adapter.
 */
package com.dallavan.weather.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dallavan.weather.services.WeatherService;
import com.dallavan.weather.ui.adapters.WidgetPreviewAdapter;
import com.dallavan.weather.util.AppPrefs;
import com.weather.nabilbnh.R;

public class WidgetNotificationFragment extends Fragment 
		implements WidgetPreviewAdapter.OnPreviewClickListener {

	private WidgetPreviewAdapter adapter;
	/**
	 * Set when a preview is tapped and read when Apply is clicked, so the stored position is the
	 * one whose sheet is open.
	 */
	private int selectedIndex;

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_widgets, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view,
			@Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		adapter = new WidgetPreviewAdapter(requireActivity(), this);

		RecyclerView recyclerView = view.findViewById(R.id.rv_widgets);
		recyclerView.setLayoutManager(
				new GridLayoutManager(requireActivity(), 2));
		recyclerView.setAdapter(adapter);
	}

	@Override
	public void onPreviewSelected(int index) {
		selectedIndex = index;

		BottomSheetDialog dialog = new BottomSheetDialog(requireActivity());
		View dialogView = requireActivity().getLayoutInflater()
				.inflate(R.layout.dialog_apply_notification, null);

		ImageView imageView = dialogView.findViewById(R.id.image_view);
		// The index comes from the adapter's own click, so it matches an entry in its preview
		// image list.
		Glide.with(requireActivity())
				.load(adapter.getPreviewImages().get(index))
				.into(imageView);

		dialogView.findViewById(R.id.btn_apply)
				.setOnClickListener(v -> {
					// Both preferences are written before startService, so they already hold the
					// new values when the start action is sent.
					AppPrefs.getInstance()
							.setBoolean("enable_notification", true);
					AppPrefs.getInstance()
							.setInt("notification_position", selectedIndex);

					Intent intent = new Intent(requireContext(),
							WeatherService.class);
					intent.setAction("action_start_notification");
					requireContext().startService(intent);

					// The grid highlight changes only on Apply, so dismissing the sheet another
					// way leaves the previous selection shown.
					adapter.setSelectedPosition(selectedIndex);
					dialog.dismiss();
				});


		dialog.setContentView(dialogView);
		dialog.show();
	}

}
