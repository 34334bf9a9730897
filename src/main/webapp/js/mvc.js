// The client functions the server calls by name: mvc.setProperty, mvc.showMessages and $View.
var mvc = (function () {
    var views = {};

    function field(property) {
        return document.getElementById(property) || document.getElementsByName(property)[0]
            || document.querySelector('[data-property="' + property + '"]');
    }

    // A view is an object with the functions the server calls on it: activate() for a tab, sortColumn(column, direction) for a list.
    function registerView(name, view) {
        views[name] = view;
        return view;
    }

    function view(name) {
        return views[name];
    }

    // Sets the field of the property to the value sent by the server (a bean value shows its labelValue or id).
    function setProperty(property, value) {
        var el = field(property);
        if (!el || el.type === 'file') {
            return;
        }
        if (value !== null && typeof value === 'object' && !Array.isArray(value)) {
            value = value.labelValue != null ? value.labelValue : value.id;
        }
        if (el.type === 'checkbox') {
            el.checked = value === true || value === 'true';
        } else if (el.multiple) {
            var values = [].concat(value == null ? [] : value).map(String);
            Array.prototype.forEach.call(el.options, function (option) {
                option.selected = values.indexOf(option.value) >= 0;
            });
        } else if ('value' in el) {
            el.value = value == null ? '' : Array.isArray(value) ? value.join(',') : value;
        } else {
            el.textContent = value == null ? '' : value;
        }
    }

    // Shows [{type, text, property?}] in #messages; a message of a property stands next to its field when the page has one.
    function showMessages(messages) {
        var box = document.getElementById('messages');
        Array.prototype.forEach.call(document.querySelectorAll('.mvc-field-message'), function (old) {
            old.parentNode.removeChild(old);
        });
        if (box) {
            box.innerHTML = '';
        }
        (messages || []).forEach(function (message) {
            var el = message.property ? field(message.property) : null;
            var line = document.createElement(el ? 'span' : 'div');
            line.className = 'message message-' + (message.type || 'info') + (el ? ' mvc-field-message' : '');
            line.textContent = message.text != null ? message.text : message.key;
            if (el) {
                el.parentNode.insertBefore(line, el.nextSibling);
            } else if (box) {
                box.appendChild(line);
            }
        });
    }

    window.$View = view;

    return {setProperty: setProperty, showMessages: showMessages, registerView: registerView};
})();
