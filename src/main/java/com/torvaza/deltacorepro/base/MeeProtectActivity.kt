package com.torvaza.deltacorepro.base

import com.brasaren.core.base.BrasarenActivity

/**
 * Open with no body, so it behaves exactly as BrasarenActivity.
 */
open class MeeProtectActivity : BrasarenActivity()
