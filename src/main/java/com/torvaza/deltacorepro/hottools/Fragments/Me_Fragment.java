/*
 * Supplies a fragment whose whole view comes from inflating the fragment_me_ layout, with no state
 * or behaviour of its own.
 */
package com.torvaza.deltacorepro.hottools.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.torvaza.deltacorepro.R;

public class Me_Fragment extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves adding the view to container to the fragment
        // manager.
        return inflater.inflate(R.layout.fragment_me_,container,false);
    }
}
