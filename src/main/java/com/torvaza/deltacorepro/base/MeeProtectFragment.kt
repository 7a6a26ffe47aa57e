package com.torvaza.deltacorepro.base

import com.brasaren.core.base.BrasarenFragment

/**
 * Open with no body, so it behaves exactly as BrasarenFragment.
 */
open class MeeProtectFragment : BrasarenFragment()
