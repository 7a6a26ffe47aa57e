package kotlinx.android.synthetic.main.item_wifi.view

import android.view.View
import android.widget.TextView
import com.sasank.roundedhorizontalprogress.RoundedHorizontalProgressBar
import com.torvaza.deltacorepro.R

// Hand-written in place of the synthetic accessors of item_wifi: the views WIFIAdapter reads from a row.
val View.txtwifi: TextView get() = findViewById(R.id.txtwifi)
val View.txtfrequency: TextView get() = findViewById(R.id.txtfrequency)
val View.txtSecurity: TextView get() = findViewById(R.id.txtSecurity)
val View.txtLevel: TextView get() = findViewById(R.id.txtLevel)
val View.txtpercent: TextView get() = findViewById(R.id.txtpercent)
val View.progress_bar_3: RoundedHorizontalProgressBar get() = findViewById(R.id.progress_bar_3)
