package com.lin.mobile.emo;

/**
 * Emoji in text: parseToAliases (e.g. "👍" to ":+1:", with a FitzpatrickAction for skin tones),
 * removeAllEmojis, parseToUnicode (aliases back to emoji). Hands on to emoji-java's parser, whose
 * static methods and FitzpatrickAction it inherits.
 */
public class EmojiParser extends com.vdurmont.emoji.EmojiParser {
}
