// Stand-in for the Like Button library's listener: told when the button is liked or unliked.
package com.like;

public interface d {
    void a(LikeButton likeButton);

    void b(LikeButton likeButton);
}
