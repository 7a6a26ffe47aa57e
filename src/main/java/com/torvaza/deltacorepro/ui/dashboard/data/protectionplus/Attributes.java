package com.torvaza.deltacorepro.ui.dashboard.data.protectionplus;

/**
 * The same status attributes as the upload response's.
 */
public class Attributes extends com.torvaza.deltacorepro.ui.dashboard.data.uploadfile.Attributes {
}
