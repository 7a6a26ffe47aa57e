package kotlinx.android.synthetic.main.fragment_device_tracker

import androidx.fragment.app.Fragment
import com.brasaren.core.widget.SwitchMaterialCard
import com.torvaza.deltacorepro.R

// Hand-written in place of the synthetic accessors of fragment_device_tracker: the view DeviceTrackerFragment uses.
val Fragment.cardDeviceTracker: SwitchMaterialCard get() = requireView().findViewById(R.id.cardDeviceTracker)
