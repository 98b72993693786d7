package com.bf.effect;

import com.engine.game.core.fx.AnimatedSprite;

public final class Effect extends AnimatedSprite {

    public Effect(int bankIndex) {
        this.bankIndex = bankIndex;
    }

    public void update() {
    }

    public void init() {
    }
}
