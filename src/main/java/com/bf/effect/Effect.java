/*
 * An AnimatedSprite that only records its bank index; update and init do nothing.
 */
package com.bf.effect;

import com.game.core.engine.sprite.AnimatedSprite;

public final class Effect extends AnimatedSprite {

    public Effect(int bankIndex) {
        this.bankIndex = bankIndex;
    }

    public void update() {
    }

    public void init() {
    }
}
