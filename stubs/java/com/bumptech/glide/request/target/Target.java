// Stands in for Glide's Target (com.bumptech.glide.request.target.Target): what a load delivers into.
package com.bumptech.glide.request.target;

public interface Target<R> {
}
