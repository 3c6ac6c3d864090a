package com.valririo.network;

import android.content.DialogInterface;

public final class StackTabHost$1 implements DialogInterface.OnClickListener  {

    final StackTabHost host;

    public StackTabHost$1(StackTabHost host) {
        super();
        this.host = host;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        for (int i = 0; i < host.fragments.size(); i++) {
            host.fragments.get(i).onExit();
        }
        host.activity.finish();
    }

}
