package app.menu;

import b.b_2;
import app.menu.o_2;
import app.menu.t_2;

public final class SavedStateRestorer implements b_2 {

    public final o_2 owner;

    @Override
    public final void a()
    {
        t_2 savedStateRegistry = this.owner.n();
        savedStateRegistry.c();
        // This call sits between c() and f() on the same registry; keep that order.
        this.owner.g.b.a("androidx:appcompat");
        savedStateRegistry.f();
    }

    public SavedStateRestorer(o_2 o_2Var) 
    {
        this.owner = o_2Var;
    }
}
