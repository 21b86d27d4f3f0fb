package com.elrotro.mgarden.book.view;

/** Marker for course pages whose back button keeps its full size (the others draw it at 60%). */
public interface LargeBackButtonStage {
}
