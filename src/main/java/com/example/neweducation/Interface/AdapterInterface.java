package com.example.neweducation.Interface;

public interface AdapterInterface {
    void Click(String tag, int position);
    void Click(String tag,int position, int vId);
    void Click(String tag, String s, String s1, int position);

    void Click(String tag,Boolean isScrollUp,int a,int b);
}
