/*
 * Declares four overloaded click callbacks that an adapter raises with an item id and position,
 * plus comment-index, reply-user or like arguments.
 */
package com.example.neweducation.Interface;

public interface AdapterInterface {
    void Click(String id, int position);
    void Click(String id,int position, int commentIndex);
    void Click(String id, String replyUserId, String replyUserName, int position);

    void Click(String id,Boolean isLiked,int position,int likeIndex);
}
