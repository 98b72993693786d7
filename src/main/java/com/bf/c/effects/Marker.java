/*
 * Animated sprite that only stores its animation group; both update hooks are empty.
 */
package com.bf.c.effects;

import com.a.a.a.effect.AnimatedSprite;

public final class Marker extends AnimatedSprite {

    public Marker(int aGroupId) {
        animGroup = aGroupId;
    }

    public final void update() {
    }

    public final void init() {
    }
}
